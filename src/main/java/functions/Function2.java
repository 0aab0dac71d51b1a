package functions;

/**
 * 功能性接口，指定两个参数类型P1和P2以及返回类型R，用于封装根据两个参数生成返回值
 */
public interface Function2<P1, P2, R> {

    /**
     * Builds an R from two arguments.
     */
    R invoke(P1 p1, P2 p2);
}
