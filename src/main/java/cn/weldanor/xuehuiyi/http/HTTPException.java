/*
 * Checked exception that carries a numeric response code alongside the usual message and cause.
 */
package cn.weldanor.xuehuiyi.http;

public class HTTPException extends Exception {
    private static final long serialVersionUID = -4999444965839853234L;
    private int code;

    public HTTPException() {}

    public HTTPException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public HTTPException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public HTTPException(int code, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * The code is prefixed to the message, so code 404 with "Not Found" gives
     * "(ResponseCode=404)Not Found". The no-argument constructor yields "(ResponseCode=0)null".
     */
    public String getMessage() {
        return "(ResponseCode=" + this.code + ")" + super.getMessage();
    }
}
