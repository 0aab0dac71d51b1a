package app.functional;

/**
 * *\~chinese 用于区分不同数据类型{@code T}的标识
 * <p/>
 * *\~english To differentiate {@code T}.
 *
 * @param <T> *\~chinese 数据类型
 *            <p/>
 *            *\~english The data type.
 */
public interface TypedMarker<T> extends AdRegionConfig {
}
