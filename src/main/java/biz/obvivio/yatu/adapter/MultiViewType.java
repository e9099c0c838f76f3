/*
 * Maps each row to a view type, and each view type to a layout resource.
 */
package biz.obvivio.yatu.adapter;

// 多种条目布局
public interface MultiViewType<T> {

    int getItemViewType(int position, T item);

    int getLayoutId(int viewType);
}
