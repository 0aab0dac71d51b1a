package app.functional;

import functions.Function1;

/**
 * *\~chinese 以{@code T}为键获取{@code V}值的映射器接口.
 * <p/>
 * *\~english A mapper that retrieves a {@code V} value for a {@code T} key.
 *
 * @param <T> *\~chinese 键类型
 *            <p/>
 *            *\~english The key type.
 * @param <V> *\~chinese 值类型
 *            <p/>
 *            *\~english The value type.
 */
public interface Mapper<T, V>
        extends ValueFunction<V>, Function1<T, V> {
    /**
     * *\~chinese 将{@code T}映射为{@code V}的源函数
     * <p/>
     * *\~english The source function mapping {@code T} to {@code V}.
     */
    interface Source<T, V>
            extends ResultFunction, Function1<T, V> {
    }
    /** *\~chinese 获取该映射器的源函数
     * <p/>
     * *\~english Returns the source function of this mapper.
     * <p/>
     * @return *\~chinese 源函数<p/>
     *         *\~english The source function.
     */
    Source<T, V> asSource();

    /**
     * *\~chinese 检索键对应的值
     * <p/>
     * *\~english Retrieves the value for the specified key.
     *
     * @param key *\~chinese 索引<p/>
     *            *\~english Indicator.
     * @return *\~chinese 该键对应的值<p/>
     * *\~english The value for the given {@code key}.
     */
    V get(T key);
}
