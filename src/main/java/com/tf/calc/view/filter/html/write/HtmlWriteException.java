package com.tf.calc.view.filter.html.write;

/**
 * HTML 쓰기과정에서의 예외를 나타낸다.
 */
public class HtmlWriteException
        extends RuntimeException {

    /**
     * 생성자.
     */
    public HtmlWriteException() {
        // Unchecked, so writers can raise it from methods that do not declare IOException.
        super();
    }

    /**
     * 생성자.
     * 
     * @param message 메시지.
     */
    public HtmlWriteException(String message) {
        super(message);
    }

    /**
     * 생성자.
     * 
     * @param cause 발생한 예외.
     */
    public HtmlWriteException(Throwable cause) {
        super(cause);
    }

    /**
     * 생성자.
     * 
     * @param message 메시지.
     * @param cause 발생한 예외.
     */
    public HtmlWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
