/*
 * Holds the pair until the request ends; ScanPayActivity passes itself as both owner and listener.
 */
package unnamed;

/**
 * What HttpRequestTask calls back once its request is done: listener.onResponse(owner, error).
 */
public final class PendingCallback
{
	public Object owner;
	public ResponseListener listener;

	public PendingCallback(Object owner, ResponseListener listener)
	{
		this.owner = owner;
		this.listener = listener;
	}
}
