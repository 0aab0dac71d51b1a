package app.functional;

/**
 * *\~chinese 基于{@code T}类型的参数输出{@code V}类型处理结果的映射器.
 * <p/>
 * *\~english The mapper outputs a {@code V} result when inputs a {@code T} type value.
 *
 * @param <T> *\~chinese 输入类型
 *            <p/>
 *            *\~english The input type.
 * @param <V> *\~chinese 输出类型
 *            <p/>
 *            *\~english The output type.
 */
public interface CombinedMapper<T, V>
        extends Mapper<T, V>, ValueFunction<V> {
}
