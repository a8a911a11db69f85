// Stand-in for xin.banana.function.Supplier2 (a small functional-interface library no registry serves):
// a supplier of T, without checked exceptions.
package xin.banana.function;

public interface Supplier2<T> {
    T get();
}
