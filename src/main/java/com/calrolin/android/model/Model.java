/*
 * Base for parsed models that keeps the raw JSON text each was built from.
 */
package com.calrolin.android.model;

import com.calrolin.android.CommonBase;

/**
 * 父类, 用于处理返回来的json数据
 *
 */
public class Model extends CommonBase {

    protected void setStr(String s){
        jsonStr = s;
    }

    private String jsonStr = null;

    public String toJsonStr() {
        return jsonStr;
    }
}
