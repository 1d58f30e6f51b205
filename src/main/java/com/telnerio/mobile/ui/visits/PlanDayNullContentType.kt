package com.telnerio.mobile.ui.visits

/**
 * [PlanDay] 방문 목록의 기본 `contentType`: 모든 항목에 null을 돌려준다.
 */
internal object PlanDayNullContentType : Function1<Any?, Nothing?> {
    /**
     * Giving every visit null puts them all in one reuse group.
     */
    override fun invoke(item: Any?): Nothing? = null
}
