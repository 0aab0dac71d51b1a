package app.functional;

/**
 * *\~chinese 指定了函数的实现类返回类型为{@code V}的处理结果
 * <p/>
 * *\~english Specifies a {@code V} result returned from
 * any method that implements {@link VarargFunction} type.
 *
 * @param <V> *\~chinese 返回类型
 *            <p/>
 *            *\~english The result type.
 */
public interface ValueFunction<V>
        extends VarargFunction<V> {
}
