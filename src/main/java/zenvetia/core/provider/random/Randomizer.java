package zenvetia.core.provider.random;

/**
 * Daemon thread that only sleeps the given time; the seed code counts yields while it lives.
 */
public class Randomizer extends Thread {

	private int msec;

	public Randomizer(int msec)
	{
		this.msec = msec;
		setDaemon(true);
	}

	public void run()
	{
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
		}
	}
}
