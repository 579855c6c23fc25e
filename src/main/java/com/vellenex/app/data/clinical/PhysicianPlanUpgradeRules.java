/*
 * Pure rules that decide which self-started plans to unlock after a physician changes or publishes
 * a plan. isPlanConfirmEvent recognises plan-change event types and parseMillis normalises
 * timestamps, which are the values a Signal carries. decide skips signal ids already applied,
 * matches the remaining signals against SelfPlanRef start times and pathways, and returns a
 * Decision with the pathways to unlock, the signal ids to record as consumed, and a note based on
 * the newest signal.
 */
package com.vellenex.app.data.clinical;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 医嘱升级后就地解禁的纯决策规则：根据医生的方案变更信号，判定哪些自发起的方案可解禁。
 */
public final class PhysicianPlanUpgradeRules {

    private PhysicianPlanUpgradeRules() {}

    /** feed 项类型是否属「医嘱变更」确认信号。 */
    public static boolean isPlanConfirmEvent(String type) {
        if (type == null) return false;
        // Trimming and lowercasing let " Plan.Published " match, and both underscore and dot
        // spellings are accepted.
        String t = type.trim().toLowerCase(Locale.ROOT);
        return t.equals("plan_changed")
                || t.equals("plan.changed")
                || t.equals("plan.published")
                || t.equals("plan_published");
    }

    /**
     * 依次按 ISO-8601、纯数字毫秒、yyyy-MM-dd'T'HH:mm:ss、yyyy-MM-dd HH:mm:ss 解析为毫秒；
     * 均失败则返回 null。
     */
    public static Long parseMillis(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            // Text that Instant.parse rejects, such as a time without a zone, falls through to the
            // later formats.
            return Instant.parse(raw).toEpochMilli();
        } catch (DateTimeParseException ignored) {
        }
        try {
            // Digits are returned unchanged, as epoch millis.
            return Long.parseLong(raw);
        } catch (NumberFormatException ignored) {
        }
        try {
            // A space becomes T and anything past the 19 characters of the pattern, such as
            // fractional seconds or a zone, is cut, so the time is read in the default time zone.
            String v = raw.replace(' ', 'T');
            if (v.length() > 19) {
                v = v.substring(0, 19);
            }
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(v).getTime();
        } catch (Exception ignored) {
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(raw).getTime();
        } catch (Exception ignored) {
        }
        return null;
    }

    /** 医生对「我的方案」的变更信号。 */
    public static final class Signal {
        public final String id;
        public final long createdAtMillis;
        public final String type;
        /** 信号关联的 pathway；空=未知。 */
        public final String pathwayId;

        public Signal(String id, long createdAtMillis, String type, String pathwayId) {
            this.id = id;
            this.createdAtMillis = createdAtMillis;
            // Nulls become empty strings so decide can call isBlank, contains and toLowerCase
            // without null checks.
            this.type = type == null ? "" : type;
            this.pathwayId = pathwayId == null ? "" : pathwayId;
        }

        /** 无 pathwayId，仅按时间匹配。 */
        public Signal(String id, long createdAtMillis, String type) {
            this(id, createdAtMillis, type, "");
        }
    }

    /** 最近一次「我自发起」的方案请求。 */
    public static final class SelfPlanRef {
        public final String pathwayId;
        /**
         * Acts as the cutoff: only signals created at or after it can unlock this plan.
         */
        public final long startedAtMillis;

        public SelfPlanRef(String pathwayId, long startedAtMillis) {
            this.pathwayId = pathwayId;
            this.startedAtMillis = startedAtMillis;
        }
    }

    /** 就地解禁的结论：要解禁的 pathway、已消费的信号 id 与提示文案。 */
    public static final class Decision {
        public final List<String> pathwayIds;
        public final Set<String> consumedSignalIds;
        public final String note;

        public Decision(List<String> pathwayIds, Set<String> consumedSignalIds, String note) {
            this.pathwayIds = pathwayIds;
            this.consumedSignalIds = consumedSignalIds;
            this.note = note;
        }
    }

    /**
     * 取未消费且时间有效的信号，按时间排序；自发起的方案若在其开始之后收到 pathway 相符
     * （或信号未带 pathway）的信号，则解禁该 pathway。
     */
    public static Decision decide(
            List<SelfPlanRef> selfPlans,
            List<Signal> signals,
            Set<String> alreadyApplied) {
        List<Signal> fresh = new ArrayList<>();
        for (Signal f : signals) {
            // Blank or already applied ids are skipped, so a signal is used at most once when
            // consumed ids are fed back into alreadyApplied.
            if (f.id == null || f.id.isBlank() || alreadyApplied.contains(f.id)) continue;
            if (f.createdAtMillis <= 0) continue;
            fresh.add(f);
        }
        // Oldest first, so the last element is the newest signal, which the note uses.
        fresh.sort(Comparator.comparingLong(p -> p.createdAtMillis));
        Set<String> consumed = new LinkedHashSet<>();
        // Every fresh signal is consumed even if it matches no plan.
        for (Signal f : fresh) consumed.add(f.id);
        // With no plans or no fresh signals, nothing is unlocked and the note is empty.
        if (selfPlans.isEmpty() || fresh.isEmpty()) {
            return new Decision(Collections.<String>emptyList(), consumed, "");
        }
        Set<String> mine = new LinkedHashSet<>();
        for (SelfPlanRef r : selfPlans) {
            long cutoff = r.startedAtMillis;
            // Example: a signal with pathway "knee" at or after the plan start matches plan
            // "knee-rehab" through containment, and a blank signal pathway matches any plan.
            boolean matched = fresh.stream().anyMatch(signal ->
                    signal.createdAtMillis >= cutoff && (
                    signal.pathwayId.isBlank()
                            || signal.pathwayId.equals(r.pathwayId)
                            || r.pathwayId.contains(signal.pathwayId)
                            || signal.pathwayId.contains(r.pathwayId)));
            if (matched) {
                // The set drops duplicate pathway ids coming from several plan entries and keeps
                // first-seen order.
                mine.add(r.pathwayId);
            }
        }
        // Only the newest fresh signal decides the note, even if it matched no plan: a type
        // containing "published" gives the publish text, and any other type gives the adjust text.
        String note = fresh.get(fresh.size() - 1).type.toLowerCase(Locale.ROOT).contains("published")
                ? "医师已发布方案"
                : "医师已调整方案";
        return new Decision(new ArrayList<>(mine), consumed, note);
    }
}
