/* Stand-in for the UC game SDK's result listener (the SDK is not served by any registry). */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
