/*
 * Defines a tip tile with a title, an icon and a subtitle line. Clicking it runs a caller-supplied
 * action, then records the tip type and its observer in the component's tip registry. The Builder
 * carries the AppComponent and TipRequest, and the tip type and observer are read from that
 * request once, at construction. Two tips are equal when their tip types match.
 */
package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import app.purchase.ItemAdapter.InfoViewHolder
import app.purchase.ItemAdapter.TileViewHolder
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IdFactory

/**
 * Defaults resolve through the builder's context, and the subtitle falls back to
 * R.string.button_okay. The drawable loaded from iconRid must not be null, or construction throws
 * at icon!!.
 */
class Tip constructor(
    builder: Tip.Builder,
    titleRid: Int = 0,
    title: CharSequence = builder.context.getString(titleRid),
    subtitleRid: Int = R.string.button_okay,
    private val subtitle: CharSequence = builder.context.getString(subtitleRid),
    iconRid: Int = 0,
    icon: Drawable? = builder.context.getDrawable(iconRid),

    override val type: WidgetType = WidgetType.INFO,

    private val action: Tip.(View) -> Unit
) : TextIconItem2(
    builder.appComponent,
    3,
    IdFactory.encodeViewKind(
        builder.provider.tipType,
),
title,
icon!!
) {

    private val observer: TipObserver = builder.provider.observer
    val tipType: TipType = builder.provider.tipType


    fun getKindId(): Int {
        return tipType.ordinal
    }

    override fun equals(other: Any?): Boolean {
        return other is Tip && other.tipType == tipType
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + tipType.ordinal
    }

    override fun bind(holder: TileViewHolder) {
        super.bind(holder)
        // action1Text is reached only through the InfoViewHolder smart cast. Any other holder
        // throws IllegalArgumentException after the base bind has already run.
        require(holder is InfoViewHolder) { "Failed requirement for $holder" }

        holder.action1Text.visibility = View.VISIBLE
        holder.action1Text.text = subtitle
    }

    override fun onClick(holder: TileViewHolder, view: View) {
        super.onClick(holder, view)
        action(view)
        // report the click on this tip together with its observer
        component.tipRegistry.record(tipType, observer)
    }

    override fun toString(): String {
        return "BAnswzWOWg{JAnswymkY=$tipType}"
    }


    class Builder(
        val appComponent: AppComponent,
        val provider: TipRequest
    ) {

        val context: Context get() = appComponent.context

    }
}
