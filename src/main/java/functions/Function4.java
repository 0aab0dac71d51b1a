package functions;

/**
 * 功能性接口，指定四个参数类型P1、P2、P3、P4和返回类型R
 * @param <P1>
 * @param <P2>
 * @param <P3>
 * @param <P4>
 * @param <R>
 */
public interface Function4<P1, P2, P3, P4, R> {
}
