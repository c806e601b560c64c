package hk.garnovia.games;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
