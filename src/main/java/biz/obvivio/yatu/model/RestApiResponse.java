/*
 * Generic envelope whose data field holds a Page of T records.
 */
package biz.obvivio.yatu.model;

/**
 * Every server answer: {"data":{"records":[...]}}.
 */
public class RestApiResponse<T> {

    private Page<T> data;

    public Page<T> getData() {
        return data;
    }
}
