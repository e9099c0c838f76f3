/*
 * Event value whose two fields are set once in the constructor and afterwards only read.
 */
package biz.obvivio.yatu.model;

/**
 * EventBus event between the screens: type names the event, msg carries its text.
 */
public class Message {

    private String type;

    private String msg;

    public Message(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
