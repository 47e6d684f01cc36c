package com.norneno.domain.search

import java.util.Locale

/** How well a search query matches a text, forgiving typos. */
object FuzzyMatcher {
    /**
     * Larger is closer; above 1 counts as a match. A text containing the query scores twice the query's
     * length; else the best word scores the query's length less the typos in its beginning.
     */
    fun score(text: String, query: String, locale: Locale): Int {
        val t = text.lowercase(locale)
        val q = query.trim().lowercase(locale)
        // A blank query matches nothing and scores 0.
        if (q.isEmpty()) return 0
        // For example, "pizz" inside "pizza" scores 8.
        if (t.contains(q)) return q.length * 2
        // Each word is cut to the query's length first: query "piza" against "pizza" compares
        // "pizz", finds 1 typo and scores 3.
        return t.split(' ', '-', ',').maxOf { q.length - typos(it.take(q.length), q) }
    }

    /** Levenshtein distance. */
    private fun typos(a: String, b: String): Int {
        var previous = IntArray(b.length + 1) { it }
        for (i in a.indices) {
            val current = IntArray(b.length + 1)
            current[0] = i + 1
            for (j in b.indices) {
                current[j + 1] = minOf(previous[j + 1] + 1, current[j] + 1, previous[j] + if (a[i] == b[j]) 0 else 1)
            }
            previous = current
        }
        return previous[b.length]
    }
}
