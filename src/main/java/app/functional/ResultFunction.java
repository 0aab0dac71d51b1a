package app.functional;

/**
 * *\~chinese 表示接口{@link VarargFunction}的实现类{@code R}指定了返回类型.
 * <p/>
 * *\~english The actual class of {@link VarargFunction} that
 * specifies the {@code R} returned value.
 *
 * @param <R> *\~chinese 返回类型
 *            <p/>
 *            *\~english The result type.
 */
public interface ResultFunction<R>
        extends VarargFunction<R> {
}
