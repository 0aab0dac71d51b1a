package functions;

/**
 * 功能性接口，指定三个参数类型P1、P2、P3和返回类型R
 * @param <P1>
 * @param <P2>
 * @param <P3>
 * @param <R>
 */
public interface Function3<P1, P2, P3, R> {
}
