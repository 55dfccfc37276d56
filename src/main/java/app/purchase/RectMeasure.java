package app.purchase;

import android.graphics.RectF;

/**
 * The interface for a measurement of a rectangle.
 */
public interface RectMeasure {

	/**
	 * Calculates the measure of given rectangle.
	 *
	 * @param rect a rectangle to get its measure
	 *
	 * @return the measure of the passed in rectangle
	 */
	float measure( RectF rect );

}
