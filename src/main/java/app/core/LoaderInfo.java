package app.core;

public class LoaderInfo {
	/** Whether the loader is running. */
	public boolean running;
	
	/** Error information. */
	public DialogHost errorInfo;

	@Override
	public String toString() {
		return "LoaderInfo{" + "running=" + running + ", errorInfo=" + errorInfo + '}';
	}
}
