/*
 * Bean shaped for a JSON mapper: the no-argument constructor and the setters let the parser fill
 * code, msg and the label list. data stays null when the reply has no data key.
 */
package com.valrotec.data.model;

import java.util.List;

/**
 * The label list reply, {"code":0,"msg":"","data":["label", ...]}, as parsed by fastjson.
 */
public class Tag {

    private int code;

    private String msg;

    private List<String> data;

    public Tag() {
        super();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
