package app.purchase;

/**
 *
 * @param <T> the type parameter of the request
 */
public interface ResultCallback2<T> {

	/**
	 *
	 * @param request the request
	 * @param response the response of a request
	 */
	void onResult( Request<T> request, Response response );

}
