/*
 * Works out which body members (right and left hand, right and left foot, head) a throw-notation
 * string uses, and returns them with a multiplier equal to how many there are. infer removes
 * whitespace and keeps only the first performer of a <a|b> group. It strips parentheses that wrap
 * the whole string, splits the rest on top-level ';' and merges the members found in each pattern.
 * Every helper is a stateless string scan that tracks parenthesis and bracket depth, so separators
 * inside a group are ignored.
 */
package com.db97531.jugglepal.sync

object ActivityCountingProfileInference {
    /**
     * Fixes the output order whatever order members were found in: a set holding LH then RH comes
     * out as [RH, LH].
     */
    private val MEMBER_ORDER = listOf("RH", "LH", "RF", "LF", "H")
    /**
     * Matched anywhere after a 2's first character, so "2x" and "2rh" both count as throws.
     */
    private val ROUTED_TWO = Regex("(?:x|y|z|p|rh|lh|rf|lf|h|f)", RegexOption.IGNORE_CASE)

    data class Profile(
        val activeMembers: List<String>,
        val throwMultiplier: Int,
        val source: String = "notation-v1",
    )

    /**
     * Blank input, or input with no active member, gives RH and LH with multiplier 2 and source
     * "fallback-v1". Example: "3" is one async beat, and an odd beat count makes both hands
     * active, so the result is [RH, LH] with multiplier 2. "(4,0)" is a sync pair whose only throw
     * is on the left side, so the result is [LH] with multiplier 1.
     */
    fun infer(notation: String): Profile {
        val normalized = normalize(notation)
        if (normalized.isBlank()) return Profile(listOf("RH", "LH"), 2, source = "fallback-v1")

        val selected = unwrapOuterGroup(firstPassingPerformer(normalized))
        // splitTopLevel always returns at least one part, but the filter can drop every part
        // (input ";" does this), so the whole selection is then used as one pattern.
        val patterns = splitTopLevel(selected, ';').filter(String::isNotBlank).ifEmpty { listOf(selected) }
        val active = LinkedHashSet<String>()
        patterns.forEach { pattern -> active += inferPatternMembers(pattern) }

        if (active.isEmpty()) return Profile(listOf("RH", "LH"), 2, source = "fallback-v1")
        val ordered = MEMBER_ORDER.filter { it in active }
        return Profile(
            activeMembers = ordered,
            throwMultiplier = ordered.size.coerceIn(1, 5),
        )
    }

    // Sections separated by '-': hands, feet, head.
    private fun inferPatternMembers(pattern: String): Set<String> {
        // Only the first three top-level '-' sections are read. The head section is not split by
        // side: any physical throw in it adds H.
        val sections = splitMemberSections(unwrapOuterGroup(pattern))
        val members = LinkedHashSet<String>()
        members += sectionMembers(sections.getOrNull(0).orEmpty(), "RH", "LH")
        members += sectionMembers(sections.getOrNull(1).orEmpty(), "RF", "LF")
        if (sectionHasPhysicalThrow(sections.getOrNull(2).orEmpty())) members += "H"
        return members
    }

    private fun splitMemberSections(value: String): List<String> {
        return splitTopLevel(value, '-').take(3)
    }

    private fun unwrapOuterGroup(value: String): String {
        var current = value.trim()
        // Each pass strips one pair of parentheses, and only when that pair encloses the whole
        // string. Parentheses inside [] are not counted.
        while (current.length >= 2 && current.startsWith('(') && current.endsWith(')')) {
            var depth = 0
            var bracket = 0
            var firstClosedAt = -1
            current.forEachIndexed { index, ch ->
                when (ch) {
                    '[' -> bracket++
                    ']' -> bracket = (bracket - 1).coerceAtLeast(0)
                    '(' -> if (bracket == 0) depth++
                    ')' -> if (bracket == 0) {
                        depth--
                        if (depth == 0 && firstClosedAt < 0) firstClosedAt = index
                    }
                }
            }
            // The first top-level group must close at the last character, so "(3)(3)" is left as
            // it is.
            if (firstClosedAt != current.lastIndex) break
            val inner = current.substring(1, current.lastIndex)
            // A comma means the parentheses form a sync pair such as "(4,2x)", which
            // sectionMembers still needs to see.
            if (splitTopLevel(inner, ',').size > 1) break
            current = inner.trim()
        }
        return current
    }

    /**
     * If the section contains any sync pair, only the pairs are read and other tokens are ignored.
     * Otherwise, with an even beat count, even-indexed beats belong to first and odd-indexed beats
     * to second. Example: "40" gives beats [4, 0], so only first is active.
     */
    private fun sectionMembers(sectionRaw: String, first: String, second: String): Set<String> {
        val section = cleanSection(sectionRaw)
        if (section.isBlank()) return emptySet()

        val syncPairs = extractSyncPairs(section)
        if (syncPairs.isNotEmpty()) {
            val members = LinkedHashSet<String>()
            // The left side of a sync pair marks the second member active, the right side the first.
            syncPairs.forEach { pair ->
                if (sectionHasPhysicalThrow(pair.first)) members += second
                if (sectionHasPhysicalThrow(pair.second)) members += first
            }
            return members
        }

        val beats = asyncBeatTokens(section)
        if (beats.isEmpty()) return emptySet()
        val active = beats.map { tokenHasPhysicalThrow(it) }
        if (active.none { it }) return emptySet()
        // An odd beat count alternates both members over repetitions.
        if (beats.size % 2 == 1) return linkedSetOf(first, second)
        val members = LinkedHashSet<String>()
        active.forEachIndexed { index, beatActive ->
            if (beatActive) members += if (index % 2 == 0) first else second
        }
        return members
    }

    private fun sectionHasPhysicalThrow(section: String): Boolean {
        return asyncBeatTokens(cleanSection(section)).any { tokenHasPhysicalThrow(it) }
    }

    /**
     * A bracketed group counts if any token inside it counts. Otherwise the first digit or letter
     * is the height: 0 never counts, 2 needs a routing modifier, and every other height counts.
     */
    private fun tokenHasPhysicalThrow(raw: String): Boolean {
        val token = raw.trim().lowercase()
        if (token.isBlank()) return false
        if (token.startsWith("[")) {
            return asyncBeatTokens(token.removePrefix("[").removeSuffix("]")).any { tokenHasPhysicalThrow(it) }
        }
        val heightChar = token.firstOrNull { it.isDigit() || it in 'a'..'z' } ?: return false
        // Letters a..z stand for heights 10..35.
        val height = if (heightChar.isDigit()) heightChar.digitToInt() else heightChar.code - 'a'.code + 10
        if (height == 0) return false
        if (height != 2) return true
        // A 2 only counts as a throw when it carries a routing modifier.
        return ROUTED_TWO.containsMatchIn(token.drop(1))
    }

    private fun asyncBeatTokens(value: String): List<String> {
        val clean = cleanSection(value)
        if (clean.isBlank()) return emptyList()
        val input = clean
            .replace(Regex("\\^\\d+"), "")
            .replace(Regex("@\\d+(?::\\d+)+(?:\\+[+-]?\\d+(?:\\.\\d+)?)?"), "")
            .replace("*", "")
            .replace("(", "")
            .replace(")", "")
        val tokens = mutableListOf<String>()
        var index = 0
        while (index < input.length) {
            val start = index
            val ch = input[index]
            when {
                // A bracket group becomes one token, including nested brackets. An unclosed group
                // runs to the end of the input.
                ch == '[' -> {
                    var depth = 1
                    index += 1
                    while (index < input.length && depth > 0) {
                        if (input[index] == '[') depth++ else if (input[index] == ']') depth--
                        index += 1
                    }
                    tokens += input.substring(start, index.coerceAtMost(input.length))
                }
                // A beat runs from a digit or letter up to the next digit, bracket, ',' or ';', so
                // modifiers stay attached: "2x3" gives "2x" and "3".
                ch.isDigit() || (ch in 'a'..'z') || (ch in 'A'..'Z') -> {
                    index += 1
                    while (index < input.length) {
                        val next = input[index]
                        if (next.isDigit() || next == '[' || next == ']' || next == ',' || next == ';') break
                        // A token that starts with a letter ends at a second letter outside
                        // "xypzhf". So "ab" is two beats, while "ax" is one.
                        if (start == index - 1 && input[start].isLetter() && next.isLetter() && next !in "xypzhf") break
                        index += 1
                    }
                    tokens += input.substring(start, index)
                }
                else -> index += 1
            }
        }
        return tokens
    }

    /**
     * For each top-level '(' the scan finds its matching ')', ignoring parentheses inside
     * brackets, and splits the group at its first depth-1 comma. Groups that never close, or have
     * no comma, produce nothing. Example: "(4,2x)(2x,4)" gives [(4, 2x), (2x, 4)].
     */
    private fun extractSyncPairs(value: String): List<Pair<String, String>> {
        val pairs = mutableListOf<Pair<String, String>>()
        var index = 0
        while (index < value.length) {
            val start = index
            if (value[index] != '(') {
                index += 1
                continue
            }
            var depth = 1
            var bracket = 0
            var comma = -1
            index += 1
            while (index < value.length && depth > 0) {
                when (value[index]) {
                    '(' -> if (bracket == 0) depth++
                    ')' -> if (bracket == 0) depth--
                    '[' -> bracket++
                    ']' -> bracket = (bracket - 1).coerceAtLeast(0)
                    ',' -> if (depth == 1 && bracket == 0 && comma < 0) comma = index
                }
                index += 1
            }
            if (depth == 0 && comma > start) {
                // index has moved just past the closing ')', so index - 1 is the end of the right
                // side.
                pairs += value.substring(start + 1, comma) to value.substring(comma + 1, index - 1)
            }
            if (index <= start) index = start + 1
        }
        return pairs
    }

    // Passing notation <a|b|...>: only the first performer is used.
    private fun firstPassingPerformer(value: String): String {
        val trimmed = value.trim()
        // Only applies when '<' and '>' wrap the whole string. "<3p|3p>" yields "3p", and "<>"
        // yields an empty string, which later falls back to both hands.
        return if (trimmed.startsWith('<') && trimmed.endsWith('>')) {
            splitTopLevel(trimmed.substring(1, trimmed.length - 1), '|').firstOrNull().orEmpty()
        } else {
            trimmed
        }
    }

    /**
     * Depth counters never drop below zero, so a stray closing character cannot hide a later
     * separator. "a;;b" splits into "a", "" and "b".
     */
    private fun splitTopLevel(value: String, separator: Char): List<String> {
        val parts = mutableListOf<String>()
        var start = 0
        var paren = 0
        var square = 0
        var angle = 0
        value.forEachIndexed { index, ch ->
            when (ch) {
                '(' -> paren++
                ')' -> paren = (paren - 1).coerceAtLeast(0)
                '[' -> square++
                ']' -> square = (square - 1).coerceAtLeast(0)
                '<' -> angle++
                '>' -> angle = (angle - 1).coerceAtLeast(0)
                else -> if (ch == separator && paren == 0 && square == 0 && angle == 0) {
                    parts += value.substring(start, index)
                    start = index + 1
                }
            }
        }
        parts += value.substring(start)
        return parts
    }

    private fun normalize(value: String): String {
        // Removes every whitespace character, then any leading or trailing dots.
        return value.replace(Regex("\\s+"), "").trim().trim('.')
    }

    private fun cleanSection(value: String): String {
        return normalize(value)
    }
}
