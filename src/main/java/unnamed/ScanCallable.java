/*
 * Wraps the engine's scanCard so it can run as a Callable; it holds no state of its own.
 */
package unnamed;

import java.util.concurrent.Callable;

import scanpay.it.engine.SPNativeEngine;

/**
 * Reads the card that the engine has wrapped; true when the number and date were read.
 */
final class ScanCallable implements Callable<Boolean>
{
	@Override
	public final Boolean call()
	{
		return Boolean.valueOf(SPNativeEngine.scanCard());
	}
}
