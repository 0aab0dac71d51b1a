package functions;

/**
 *功能性接口，指定参数类型P1和返回类型R，用于封装一个根据参数创建返回值的逻辑。
 * @param <P1>
 * @param <R>
 */
public interface Function1<P1, R> {

    /**
     * The method is named invoke2, not invoke, so callers must use that name.
     */
    R invoke2(P1 p1);
}
