/*
 * Generic envelope of code, message and data for Gson parsing; Gson fills the private fields by
 * reflection, since there are no setters.
 */
package com.ixrorel.middleware.net.bean;

/**
 * 服务器统一返回格式
 */
public class ResponseMessage<T> {
    private String code;//返回码
    private String msg;//返回信息
    private T data;//返回数据

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
