// Stand-in for xin.banana.function.Consumer (a small functional-interface library no registry serves):
// a consumer of T, without checked exceptions.
package xin.banana.function;

public interface Consumer<T> {
    void accept(T t);
}
