// Stand-in for xin.banana.function.Function (a small functional-interface library no registry serves):
// a function from T to R, without checked exceptions.
package xin.banana.function;

public interface Function<T, R> {
    R apply(T t);
}
