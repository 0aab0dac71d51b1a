package app.functional;

/**
 * *\~chinese 表示接受多个参数的函数
 * <p/>
 * *\~english Represents a function that accepts variable arguments.
 *
 * @param <R> *\~chinese 返回类型
 *            <p/>
 *            *\~english The result type.
 */
public interface VarargFunction<R> {
    /**
     * *\~chinese 处理参数
     * <p/>
     * *\~english To process the param.
     *
     * @param params *\~chinese 输入参数
     *               <p/>
     *               *\~english The input params.
     * @return *\~chinese 处理结果
     * <p/>
     * *\~english The result of processing.
     */
    R invoke(Object... params);
}
