package app.core2;

public interface Callback<T> {

    void onResult(T data);
}
