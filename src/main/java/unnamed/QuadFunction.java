package unnamed;

import kotlin.Function;

/**
 * Arguments and result are untyped; callers cast as needed.
 */
public interface QuadFunction extends Function {
    /**
     * 将此函数应用于给定的参数。
     *
     * @param t 第一个函数参数
     * @param u 第二个函数参数
     * @param v 第三个函数参数
     * @param w 第四个函数参数
     * @return 函数结果
     */
    Object apply(Object t, Object u, Object v, Object w);

}
