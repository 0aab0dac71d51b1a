package functions;

/**
 * 功能性接口，指定返回类型R，用于封装生成一个返回值
 * @param <R>
 */
public interface Supplier<R> {

    /**
     * Takes no arguments and produces one value of type R.
     */
    R invoke();
}
