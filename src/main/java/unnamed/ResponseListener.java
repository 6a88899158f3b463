/*
 * ScanPayActivity cancels with the error's message, or opens validation when the error is null.
 */
package unnamed;

/**
 * Gets HttpRequestTask's verdict on the UI thread: error is null when the server accepted.
 */
public interface ResponseListener
{
	void onResponse(Object owner, RequestResult error);
}
