/*
 * Carries one RequestParam, set through the setter, and renders it in braces after the label
 * requestParam:, printing null when none has been set.
 */
package com.talvelio.api.b;

/**
 * 
 * <b>功能描述：请求JSON包装类。</b><br>
 */
public class RequestWrapper {
    
    private RequestParam requestParam;

    /**
     * @param requestParam the requestParam to set
     */
    public void setRequestParam(RequestParam requestParam) {
        this.requestParam = requestParam;
    }

    @Override
    public String toString() {
        return "{" +
                "requestParam:" + requestParam +
                '}';
    }
}
