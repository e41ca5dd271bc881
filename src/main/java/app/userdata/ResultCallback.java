/*
 * Two-way callback: onSuccess gets the extracted result, and onFail gets error text.
 */
package app.userdata;

/**
 *  用于 api 回调及服务端返回值的回调接口
 */
public interface ResultCallback {
    void onSuccess(String result);   // msg from server
    void onFail(String errorInfo);
}
