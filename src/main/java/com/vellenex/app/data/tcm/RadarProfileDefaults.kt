package com.vellenex.app.data.tcm

/**
 * Shared radar profiles, each named after the condition code it was drawn for and reused by codes
 * with the same profile (REF_104 for 101, 103, 104 and 106). No levels were given for them, so
 * each stands at the neutral profile until its values are filled in.
 */
object RadarProfileDefaults {
    /** All ten axes at 0: no severity recorded. */
    val NEUTRAL = SeverityRef(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    val REF_104 = NEUTRAL
    val REF_105 = NEUTRAL
    val REF_107 = NEUTRAL
    val REF_112 = NEUTRAL
    val REF_204 = NEUTRAL
    val REF_206 = NEUTRAL
    val REF_207 = NEUTRAL
    val REF_208 = NEUTRAL
    val REF_212 = NEUTRAL
    val REF_307 = NEUTRAL
    val REF_401 = NEUTRAL
    val REF_402 = NEUTRAL
    val REF_403 = NEUTRAL
    val REF_404 = NEUTRAL
    val REF_501 = NEUTRAL
    val REF_503 = NEUTRAL
    val REF_601 = NEUTRAL
    val REF_602 = NEUTRAL
    val REF_603 = NEUTRAL
    val REF_604 = NEUTRAL
    val REF_605 = NEUTRAL
    val REF_607 = NEUTRAL
    val REF_608 = NEUTRAL
    val REF_609 = NEUTRAL
    val REF_611 = NEUTRAL
    val REF_612 = NEUTRAL
    val REF_613 = NEUTRAL
    val REF_614 = NEUTRAL
    val REF_616 = NEUTRAL
    val REF_617 = NEUTRAL
    val REF_618 = NEUTRAL
    val REF_620 = NEUTRAL
    val REF_621 = NEUTRAL
    val REF_622 = NEUTRAL
    val REF_623 = NEUTRAL
    val REF_624 = NEUTRAL
    val REF_625 = NEUTRAL
    val REF_626 = NEUTRAL
    val REF_627 = NEUTRAL
    val REF_628 = NEUTRAL
    val REF_629 = NEUTRAL
    val REF_630 = NEUTRAL
    val REF_631 = NEUTRAL
    val REF_632 = NEUTRAL
    val REF_634 = NEUTRAL
    val REF_635 = NEUTRAL
    val REF_636 = NEUTRAL
    val REF_637 = NEUTRAL
    val REF_638 = NEUTRAL
    val REF_639 = NEUTRAL
    val REF_640 = NEUTRAL
    val REF_641 = NEUTRAL
    val REF_642 = NEUTRAL
    val REF_643 = NEUTRAL
    val REF_644 = NEUTRAL
    val REF_645 = NEUTRAL
    val REF_646 = NEUTRAL
    val REF_647 = NEUTRAL
    val REF_648 = NEUTRAL
    val REF_649 = NEUTRAL
    val REF_650 = NEUTRAL
    val REF_652 = NEUTRAL
    val REF_653 = NEUTRAL
    val REF_654 = NEUTRAL
    val REF_656 = NEUTRAL
    val REF_657 = NEUTRAL
    val REF_658 = NEUTRAL
    val REF_659 = NEUTRAL
    val REF_660 = NEUTRAL
    val REF_661 = NEUTRAL
    val REF_662 = NEUTRAL
    val REF_663 = NEUTRAL
    val REF_664 = NEUTRAL
    val REF_665 = NEUTRAL
    val REF_666 = NEUTRAL
    val REF_667 = NEUTRAL
    val REF_668 = NEUTRAL
    val REF_669 = NEUTRAL
    val REF_670 = NEUTRAL
    val REF_672 = NEUTRAL
    val REF_673 = NEUTRAL
    val REF_674 = NEUTRAL
    val REF_675 = NEUTRAL
    val REF_676 = NEUTRAL
    val REF_677 = NEUTRAL
    val REF_679 = NEUTRAL
    val REF_680 = NEUTRAL
    val REF_681 = NEUTRAL
    val REF_682 = NEUTRAL
    val REF_683 = NEUTRAL
    val REF_684 = NEUTRAL
    val REF_685 = NEUTRAL
    val REF_686 = NEUTRAL
    val REF_687 = NEUTRAL
    val REF_688 = NEUTRAL
    val REF_689 = NEUTRAL
    val REF_690 = NEUTRAL
    val REF_691 = NEUTRAL
    val REF_692 = NEUTRAL
    val REF_693 = NEUTRAL
    val REF_694 = NEUTRAL
}
