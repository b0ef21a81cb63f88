/*
 * Builds ordered study sessions of card items from cards and per-word stats. build picks new cards
 * round-robin from main topics and two per extra topic, adds weak-word reviews, hardens some new
 * cards on a daily schedule, then interleaves the reviews among them. buildTopicSession and
 * buildReviewSession are single-mode variants. All three rank cards with levelCost and match words
 * by lowercased, trimmed keyword anchors against stat words as stored.
 */
package io.evnonix.app.minigame

import io.evnonix.core.data.repository.WordStat
import io.evnonix.core.model.Card
import io.evnonix.core.model.GameplayConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlin.math.pow
import kotlin.random.Random

/**
 * จัด session แบบผสม (interleaving)
 *
 *  - NEW: วนเลือกไพ่จากหัวข้อ main ทีละใบจนครบงบ maxNewWords, หัวข้อ extra ได้ 2 ไพ่ต่อหัวข้อ
 *  - REVIEW: เลือกคำอ่อน (struggle score สูง) ราว 30% ของคำใหม่ แล้วแทรกระหว่าง NEW
 */
@Singleton
class SessionBuilder @Inject constructor() {

    /**
     * In build, wordCount is review items plus new unlearned words, so it mixes item and word
     * counts; buildReviewSession sets newWordCount to 0.
     */
    data class Pack(
        val items: List<SessionItem>,
        val wordCount: Int,
        val newWordCount: Int,
    )

    sealed interface SessionItem {
        val card: Card
        val difficulty: Difficulty
        data class New(
            override val card: Card,
            override val difficulty: Difficulty = Difficulty.None,
        ) : SessionItem
        /**
         * focusWord is the stat word that selected this card, which may be just one of the card's
         * keywords.
         */
        data class Review(
            override val card: Card,
            val focusWord: String,
            override val difficulty: Difficulty = Difficulty.None,
        ) : SessionItem
    }

    fun build(
        cards: List<Card>,
        stats: List<WordStat>,
        nowMs: Long,
        mainTopics: Set<String>,
        extraTopics: Set<String>,
        levelPlan: LevelPlan,
        maxNewWords: Int,
        sessionNumber: Int = 0,
        seenCardIds: Set<String> = emptySet(),
    ): Pack {
        val wanted = mainTopics + extraTopics
        val byTopic = cards.filter { it.topic in wanted }
        // Stat words are compared as stored, so a stat word with other casing or spaces never
        // matches a normalized anchor.
        val learnedSet = stats.filter { it.learned }.map { it.word }.toSet()

        // ── NEW: คิวไพ่ต่อหัวข้อ เรียงตาม cost แล้ววนหยิบทีละใบ
        fun unlearnedCount(c: Card) = c.keywords.count { it.anchor.lowercase().trim() !in learnedSet }
        // seen cards sort after unseen ones
        fun cost(c: Card): Double = levelCost(c, levelPlan) + if (c.id in seenCardIds) 1000.0 else 0.0
        // Only cards with at least one unlearned keyword get queued. Shuffling before the stable
        // sort randomizes order among equal costs, and the +1000 sends seen cards behind unseen
        // ones of finite cost.
        val queues = byTopic
            .filter { it.keywords.isNotEmpty() && unlearnedCount(it) > 0 }
            .groupBy { it.topic }
            .mapValues { (_, list) -> list.shuffled().sortedBy { cost(it) }.toMutableList() }

        val newItems = mutableListOf<SessionItem>()
        var coveredNew = 0
        // newTopics = หัวข้อ main ทั้งหมดที่หาไพ่ได้
        val newTopics = queues.keys.filter { it in mainTopics }.shuffled()
        // งบ maxNewWords นับเป็นคำที่ยังไม่ได้เรียน ไม่ใช่จำนวนการ์ด
        while (coveredNew < maxNewWords) {
            var added = false
            for (topic in newTopics) {
                if (coveredNew >= maxNewWords) break
                val q = queues[topic] ?: continue
                if (q.isEmpty()) continue
                val card = q.removeAt(0)
                newItems += SessionItem.New(card)
                coveredNew += unlearnedCount(card)
                added = true
            }
            if (!added) break
        }
        // extra personas: quota 2 ไพ่ต่อหัวข้อ — นับคำของตัวเองแยก ไม่เบียด budget main
        var totalNew = coveredNew
        var extraCovered = 0
        // take(2) reads the queue heads without removing them. A topic in both sets gets two more
        // cards after the ones the main loop removed.
        queues
            .filterKeys { it in extraTopics }
            .forEach { (_, list) ->
                list.take(GameplayConfig.Session.AddedCardsPerTopic).forEach {
                    newItems += SessionItem.New(it)
                    val n = unlearnedCount(it)
                    totalNew += n
                    extraCovered += n
                }
            }

        // ── REVIEW: ข้ามคำที่อยู่บนไพ่ NEW ของชุดนี้แล้ว
        val anchorWords = newItems.flatMap { it.card.keywords }
            .map { it.anchor.lowercase().trim() }.toSet()
        // สัดส่วน NEW : REVIEW = 70 : 30 — ถ้าคำใหม่จาก main ยังไม่ถึงงบ ให้ REVIEW เติมส่วนที่ขาด
        val reviewsForMain = Math.rint(coveredNew * 0.3 / 0.7).toInt()
        // For maxNewWords 10 and coveredNew 4, reviewsForMain is rint(1.71)=2, and 4+2<10, so the
        // target is 6. For coveredNew 10, reviewsForMain is rint(4.29)=4 and the target is 4.
        val reviewTarget = if (coveredNew + reviewsForMain < maxNewWords) maxNewWords - coveredNew else reviewsForMain
        val reviewsForExtras = Math.rint(extraCovered * 0.3 / 0.7).toInt()
        // Only words scoring above 0.35 qualify, so there may be fewer reviews than needed. Each
        // review uses the first wanted-topic card with a matching anchor.
        val reviewItems = buildList {
            var needed = reviewTarget + reviewsForExtras
            // อ่อนก่อน: เฉพาะคำที่ score เกิน 0.35 เรียงจากมากไปน้อย
            stats.asSequence()
                .filter { it.word !in anchorWords }
                .map { it to struggleScore(it, nowMs) }
                .filter { (_, score) -> score > GameplayConfig.Struggle.ResurfaceThreshold }
                .sortedByDescending { (_, score) -> score }
                .forEach { (stat, _) ->
                    if (needed <= 0) return@forEach
                    val card = byTopic.firstOrNull { c -> c.keywords.any { it.anchor.lowercase().trim() == stat.word } }
                        ?: return@forEach
                    add(SessionItem.Review(card, stat.word)); needed--
                }
        }

        // ── ประจำวัน: ไพ่ NEW ทุกใบที่ `every` ได้ difficulty ตามรอบ (DifficultyDirector)
        val dailyHardened = DifficultyDirector.dailyHardenedCount(sessionNumber, newItems.size)
        val newSeq = if (dailyHardened <= 0) {
            newItems
        } else {
            val hard = DifficultyDirector.dailyDifficulty(sessionNumber)
            // With 10 new items and 3 to harden, every is 3, so indices 2, 5 and 8 get the daily
            // difficulty. If the count exceeds the list size, every becomes 1 and all are
            // hardened.
            val every = maxOf(1, newItems.size / dailyHardened)
            newItems.mapIndexed { i, it ->
                if ((i + 1) % every == 0 && it is SessionItem.New) it.copy(difficulty = hard) else it
            }
        }
        val items = interleave(newSeq, reviewItems)
        return Pack(items, reviewItems.size + totalNew, totalNew)
    }

    /**
     * ไพ่ NEW จากหัวข้อเดียว ไม่เกิน maxCards ใบ
     * ใช้ไพ่ที่ยังมีคำไม่ได้เรียนก่อน ถ้าไม่มีเลยใช้ไพ่ทั้งหมดของหัวข้อ
     * เรียงตาม level cost ต่ำก่อน, สุ่มภายในกลุ่มที่ cost เท่ากัน
     */
    fun buildTopicSession(
        cards: List<Card>,
        stats: List<WordStat>,
        topic: String,
        levelPlan: LevelPlan,
        maxCards: Int,
        seenCardIds: Set<String> = emptySet(),
    ): Pack {
        val learnedSet = stats.filter { it.learned }.map { it.word }.toSet()
        val topicCards = cards.filter { it.topic == topic && it.keywords.isNotEmpty() }
        // If every keyword in the topic is learned, the pool falls back to all of the topic's
        // cards, so repeat play still has cards.
        val pool = topicCards
            .filter { card -> card.keywords.any { it.anchor.lowercase().trim() !in learnedSet } }
            .ifEmpty { topicCards }
        // same cost as build(): level cost, recently-seen cards sink far below fresh ones
        val cost = { c: Card ->
            levelCost(c, levelPlan) + if (c.id in seenCardIds) 1000.0 else 0.0
        }
        val chosenCards = pool.shuffled().sortedBy { c -> cost(c) }.take(maxCards)
        // The unlearned count never exceeds keywords.size, so each card adds its full keyword
        // count.
        val wordCount = chosenCards.sumOf { maxOf(it.keywords.count { k -> k.anchor.lowercase().trim() !in learnedSet }, it.keywords.size) }
        return Pack(chosenCards.map { SessionItem.New(it) }, wordCount, wordCount)
    }

    /**
     * REVIEW-only session — ไพ่หนึ่งใบต่อคำที่เรียนแล้ว ไม่มี NEW
     * ช่วงกลางชุด (หลัง 3 ใบแรก ก่อนส่วนท้าย) ถูกทำให้ยากขึ้นด้วยโอกาสที่ไต่ขึ้นตามตำแหน่งและ round
     */
    fun buildReviewSession(cards: List<Card>, stats: List<WordStat>, round: Int = 0): Pack {
        // Learned words without any matching card drop out, so n counts cards found, not learned
        // words.
        val masteredWords = stats.filter { it.learned }.map { it.word }.distinct().shuffled()
        val reviewItems = masteredWords.mapNotNull { word ->
            cards.firstOrNull { c -> c.keywords.any { it.anchor.lowercase().trim() == word } }
                ?.let { SessionItem.Review(it, word) }
        }
        val n = reviewItems.size
        if (n == 0) return Pack(emptyList(), 0, 0)
        val sess = GameplayConfig.Difficulty.Review
        // ส่วนท้าย (อย่างน้อย 2 ใบ หรือ 25%) คงไว้ไม่แตะ
        val tailSize = maxOf(2, (n * sess.TailEaseFraction).toInt())
        val tailStart = n - tailSize
        val span = (tailStart - sess.WarmupCards).coerceAtLeast(1)
        val intensity = DifficultyDirector.reviewIntensity(round)
        val items = reviewItems.toMutableList()
        for (i in sess.WarmupCards until tailStart) {
            // For round 0, p rises from 0.12 at index 3 to about 0.44 at the last eligible index.
            // Each round adds 0.12, capped at 0.8.
            val p = ((i - sess.WarmupCards).toFloat() / span * 0.38f + 0.12f + round * 0.12f)
                .coerceIn(0f, sess.MaxEffectiveChance)
            if (Random.nextFloat() < p) items[i] = items[i].copy(difficulty = intensity)
        }
        return Pack(items, items.size, 0)
    }

    private fun levelCost(c: Card, plan: LevelPlan): Double {
        // A card with no level costs 0 when the plan has no weights; otherwise Double.MAX_VALUE
        // sorts it last, and the +1000 seen penalty cannot lift it further.
        val lvl = c.level ?: return if (plan.weights.isEmpty()) 0.0 else Double.MAX_VALUE
        // A higher weight gives a lower cost, so favoured levels sort first.
        plan.weights[lvl]?.let { return 1 - it }
        // ไม่เจอในน้ำหนักพอดี → ระยะถึงระดับที่มีน้ำหนักใกล้สุด + 1
        return plan.weights.keys.minOfOrNull { abs(it.ordinal - lvl.ordinal) }?.plus(1.0) ?: 0.0
    }

    /** frustration ต่อคำ: error×0.5 + ช้า×0.3 + recency×0.2 */
    private fun struggleScore(s: WordStat, nowMs: Long): Double {
        // For 2 wrong out of 4, a 3000 ms average and a last sighting 7 days ago, the score is
        // 0.25+0.15+0.1=0.5, above the 0.35 review cutoff.
        val total = s.correctCount + s.wrongCount
        val errorRate = if (total == 0) 0.0 else s.wrongCount.toDouble() / total
        val slow = (s.avgSolveMs / 6_000.0).coerceIn(0.0, 1.0)
        // half-life 1 สัปดาห์
        val daysGone = ((nowMs - s.lastSeenAt).coerceAtLeast(0)) / 86_400_000.0
        val recency = 0.5.pow(daysGone / GameplayConfig.Struggle.RecencyHalfLifeDays)
        return errorRate * GameplayConfig.Struggle.ErrorWeight + slow * GameplayConfig.Struggle.SlownessWeight +
            recency * GameplayConfig.Struggle.RecencyWeight
    }

    /** REVIEW แทรกระหว่าง NEW ตามสัดส่วน ที่เหลือต่อท้าย */
    private fun interleave(new: List<SessionItem>, review: List<SessionItem>): List<SessionItem> {
        if (review.isEmpty()) return new
        if (new.isEmpty()) return review
        // With 10 new and 3 review items, every is 2, so a review follows new items 2, 4 and 6.
        // With 2 new and 5 review items, every is 1, so one review follows each new item and three
        // are appended.
        val every = maxOf(1, new.size / (review.size + 1))
        val out = mutableListOf<SessionItem>()
        var r = 0
        new.forEachIndexed { i, item ->
            out += item
            if (r < review.size && (i + 1) % every == 0) out += review[r++]
        }
        out += review.drop(r)
        return out
    }
}
