package app.core;

public class Base64DecodeException extends Exception {
    public Base64DecodeException(String message) {
        super(message);
    }
}
