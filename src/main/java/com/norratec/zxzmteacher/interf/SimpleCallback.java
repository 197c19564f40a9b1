package com.norratec.zxzmteacher.interf;

/**
 * 回调接口
 */
public interface SimpleCallback<T> {

    /**
     * 结果回调
     * @param success 成功|失败
     * @param result  成功时带回的对象
     */
    void onResult(boolean success, T result);
}
