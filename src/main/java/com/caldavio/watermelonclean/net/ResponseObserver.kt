package com.caldavio.watermelonclean.net

import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.utils.CommonUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hands a successful reply to onSuccess; a refused reply's message, or the error, reaches the user
 * as a toast.
 */
abstract class ResponseObserver<T>(view: BaseView) : Observer<BaseEntity<T>> {
    abstract fun onSuccess(baseEntity: BaseEntity<T>)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseEntity<T>) {
        if (t.isSuccess) {
            onSuccess(t)
        } else {
            CommonUtil.showToast(t.msg)
        }
    }

    override fun onError(e: Throwable) {
        CommonUtil.showToast(e.message)
    }

    override fun onComplete() {
    }
}
