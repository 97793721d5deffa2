package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/*
 * Shared composable lambda instances used by the MainActivity screens.
 */
object `ComposableSingletons$MainActivityKt` {
    /**
     * All these values are created together the first time anything in this object is read, and
     * each one then lives for the rest of the process. Callers therefore always get the same
     * instance, so a parameter holding one of these lambdas compares equal from one recomposition
     * to the next.
     */
    internal val lambda_1: @Composable BoxScope.() -> Unit = composableLambdaInstance(1368225147, false, `ComposableSingletons$MainActivityKt$1`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_2: @Composable BoxScope.() -> Unit = composableLambdaInstance(1573543290, false, `ComposableSingletons$MainActivityKt$12`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_3: @Composable BoxScope.() -> Unit = composableLambdaInstance(1364336611, false, `ComposableSingletons$MainActivityKt$23`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_4: @Composable BoxScope.() -> Unit = composableLambdaInstance(-545108775, false, `ComposableSingletons$MainActivityKt$34`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_5: @Composable BoxScope.() -> Unit = composableLambdaInstance(-760212261, false, `ComposableSingletons$MainActivityKt$45`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_6: @Composable BoxScope.() -> Unit = composableLambdaInstance(-806385404, false, `ComposableSingletons$MainActivityKt$56`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_7: @Composable BoxScope.() -> Unit = composableLambdaInstance(1794505635, false, `ComposableSingletons$MainActivityKt$67`.INSTANCE) as @Composable BoxScope.() -> Unit
    /**
     * This is the only entry with a LazyItemScope receiver, so it fits only an item slot of a lazy
     * list. It cannot be swapped with its BoxScope neighbours.
     */
    internal val lambda_8: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(1552255057, false, `ComposableSingletons$MainActivityKt$69`.INSTANCE) as @Composable LazyItemScope.() -> Unit
    /**
     * The numeric suffix of the INSTANCE class does not follow the lambda_N numbering. Here
     * lambda_9 uses $70 and lambda_10 below uses $2, so always read the pairing from the line
     * itself rather than counting.
     */
    internal val lambda_9: @Composable BoxScope.() -> Unit =
        composableLambdaInstance(181715903, false, `ComposableSingletons$MainActivityKt$70`.INSTANCE) as @Composable BoxScope.() -> Unit
    /**
     * From this entry the suffixes restart at $2 and run upward with gaps ($12, $23, $34 and
     * others are used earlier in the list). Each suffix appears only once in the whole object.
     */
    internal val lambda_10: @Composable BoxScope.() -> Unit = composableLambdaInstance(-757852554, false, `ComposableSingletons$MainActivityKt$2`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_11: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1112999355, false, `ComposableSingletons$MainActivityKt$3`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_12: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1361641362, false, `ComposableSingletons$MainActivityKt$4`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_13: @Composable BoxScope.() -> Unit = composableLambdaInstance(304939662, false, `ComposableSingletons$MainActivityKt$5`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_14: @Composable BoxScope.() -> Unit = composableLambdaInstance(834257975, false, `ComposableSingletons$MainActivityKt$6`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_15: @Composable BoxScope.() -> Unit = composableLambdaInstance(742303095, false, `ComposableSingletons$MainActivityKt$7`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_16: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1683906336, false, `ComposableSingletons$MainActivityKt$8`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_17: @Composable BoxScope.() -> Unit = composableLambdaInstance(73617024, false, `ComposableSingletons$MainActivityKt$9`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_18: @Composable BoxScope.() -> Unit = composableLambdaInstance(1742046697, false, `ComposableSingletons$MainActivityKt$10`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_19: @Composable BoxScope.() -> Unit = composableLambdaInstance(-168939704, false, `ComposableSingletons$MainActivityKt$11`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_20: @Composable BoxScope.() -> Unit = composableLambdaInstance(-486756156, false, `ComposableSingletons$MainActivityKt$13`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_21: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1455249285, false, `ComposableSingletons$MainActivityKt$14`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_22: @Composable BoxScope.() -> Unit = composableLambdaInstance(-731374138, false, `ComposableSingletons$MainActivityKt$15`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_23: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1699867267, false, `ComposableSingletons$MainActivityKt$16`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_24: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1815341848, false, `ComposableSingletons$MainActivityKt$17`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_25: @Composable BoxScope.() -> Unit = composableLambdaInstance(502553489, false, `ComposableSingletons$MainActivityKt$18`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_26: @Composable BoxScope.() -> Unit = composableLambdaInstance(1951509384, false, `ComposableSingletons$MainActivityKt$19`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_27: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1770797623, false, `ComposableSingletons$MainActivityKt$20`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_28: @Composable () -> Unit =
        composableLambdaInstance(1541743853, false, `ComposableSingletons$MainActivityKt$21`.INSTANCE) as @Composable () -> Unit
    internal val lambda_29: @Composable () -> Unit =
        composableLambdaInstance(409670028, false, `ComposableSingletons$MainActivityKt$22`.INSTANCE) as @Composable () -> Unit
    internal val lambda_30: @Composable () -> Unit =
        composableLambdaInstance(1180760484, false, `ComposableSingletons$MainActivityKt$24`.INSTANCE) as @Composable () -> Unit
    internal val lambda_31: @Composable () -> Unit =
        composableLambdaInstance(-115459453, false, `ComposableSingletons$MainActivityKt$25`.INSTANCE) as @Composable () -> Unit
    internal val lambda_32: @Composable () -> Unit =
        composableLambdaInstance(1753420773, false, `ComposableSingletons$MainActivityKt$26`.INSTANCE) as @Composable () -> Unit
    internal val lambda_33: @Composable () -> Unit =
        composableLambdaInstance(457200836, false, `ComposableSingletons$MainActivityKt$27`.INSTANCE) as @Composable () -> Unit
    /**
     * The list returns to BoxScope receivers here. Receiver shape changes several times down the
     * list, so check the declared type of each entry before reusing it.
     */
    internal val lambda_34: @Composable BoxScope.() -> Unit = composableLambdaInstance(2106033876, false, `ComposableSingletons$MainActivityKt$28`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_35: @Composable BoxScope.() -> Unit = composableLambdaInstance(1137540747, false, `ComposableSingletons$MainActivityKt$29`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_36: @Composable BoxScope.() -> Unit = composableLambdaInstance(-986796429, false, `ComposableSingletons$MainActivityKt$30`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_37: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1955289558, false, `ComposableSingletons$MainActivityKt$31`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_38: @Composable BoxScope.() -> Unit = composableLambdaInstance(-795237014, false, `ComposableSingletons$MainActivityKt$32`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_39: @Composable BoxScope.() -> Unit = composableLambdaInstance(490769249, false, `ComposableSingletons$MainActivityKt$33`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_40: @Composable BoxScope.() -> Unit = composableLambdaInstance(-222576725, false, `ComposableSingletons$MainActivityKt$35`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_41: @Composable BoxScope.() -> Unit = composableLambdaInstance(1063429538, false, `ComposableSingletons$MainActivityKt$36`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_42: @Composable BoxScope.() -> Unit = composableLambdaInstance(350083564, false, `ComposableSingletons$MainActivityKt$37`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_43: @Composable BoxScope.() -> Unit = composableLambdaInstance(1636089827, false, `ComposableSingletons$MainActivityKt$38`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_44: @Composable BoxScope.() -> Unit = composableLambdaInstance(-751111132, false, `ComposableSingletons$MainActivityKt$39`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_45: @Composable BoxScope.() -> Unit = composableLambdaInstance(1833556847, false, `ComposableSingletons$MainActivityKt$40`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_46: @Composable BoxScope.() -> Unit = composableLambdaInstance(-553715546, false, `ComposableSingletons$MainActivityKt$41`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_47: @Composable BoxScope.() -> Unit = composableLambdaInstance(215340562, false, `ComposableSingletons$MainActivityKt$42`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_48: @Composable BoxScope.() -> Unit = composableLambdaInstance(406899977, false, `ComposableSingletons$MainActivityKt$43`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_49: @Composable BoxScope.() -> Unit = composableLambdaInstance(1692906240, false, `ComposableSingletons$MainActivityKt$44`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_50: @Composable BoxScope.() -> Unit = composableLambdaInstance(2138490051, false, `ComposableSingletons$MainActivityKt$46`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_51: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1062080082, false, `ComposableSingletons$MainActivityKt$47`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_52: @Composable BoxScope.() -> Unit = composableLambdaInstance(-635517421, false, `ComposableSingletons$MainActivityKt$48`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_53: @Composable BoxScope.() -> Unit = composableLambdaInstance(-529535798, false, `ComposableSingletons$MainActivityKt$49`.INSTANCE) as @Composable BoxScope.() -> Unit
    /**
     * This is another receiverless pair. Like every entry, it is built once and shared.
     */
    internal val lambda_54: @Composable () -> Unit =
        composableLambdaInstance(71767956, false, `ComposableSingletons$MainActivityKt$50`.INSTANCE) as @Composable () -> Unit
    internal val lambda_55: @Composable () -> Unit =
        composableLambdaInstance(531013999, false, `ComposableSingletons$MainActivityKt$51`.INSTANCE) as @Composable () -> Unit
    internal val lambda_56: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1927039918, false, `ComposableSingletons$MainActivityKt$52`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_57: @Composable BoxScope.() -> Unit = composableLambdaInstance(1777240827, false, `ComposableSingletons$MainActivityKt$53`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_58: @Composable () -> Unit =
        composableLambdaInstance(218718321, false, `ComposableSingletons$MainActivityKt$54`.INSTANCE) as @Composable () -> Unit
    internal val lambda_59: @Composable () -> Unit =
        composableLambdaInstance(-1957198000, false, `ComposableSingletons$MainActivityKt$55`.INSTANCE) as @Composable () -> Unit
    internal val lambda_60: @Composable () -> Unit =
        composableLambdaInstance(-597260670, false, `ComposableSingletons$MainActivityKt$57`.INSTANCE) as @Composable () -> Unit
    internal val lambda_61: @Composable () -> Unit =
        composableLambdaInstance(545086915, false, `ComposableSingletons$MainActivityKt$58`.INSTANCE) as @Composable () -> Unit
    internal val lambda_62: @Composable BoxScope.() -> Unit = composableLambdaInstance(-573959813, false, `ComposableSingletons$MainActivityKt$59`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_63: @Composable BoxScope.() -> Unit = composableLambdaInstance(374718628, false, `ComposableSingletons$MainActivityKt$60`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_64: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1181839100, false, `ComposableSingletons$MainActivityKt$61`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_65: @Composable BoxScope.() -> Unit = composableLambdaInstance(-1362119685, false, `ComposableSingletons$MainActivityKt$62`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_66: @Composable BoxScope.() -> Unit = composableLambdaInstance(801182524, false, `ComposableSingletons$MainActivityKt$63`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_67: @Composable BoxScope.() -> Unit = composableLambdaInstance(-2133301185, false, `ComposableSingletons$MainActivityKt$64`.INSTANCE) as @Composable BoxScope.() -> Unit
    internal val lambda_68: @Composable BoxScope.() -> Unit =
        composableLambdaInstance(131878376, false, `ComposableSingletons$MainActivityKt$65`.INSTANCE) as @Composable BoxScope.() -> Unit
    /**
     * lambda_69 and lambda_70 are the last receiverless entries. lambda_70 points at $68, which
     * sits between the $67 and $69 used by lambda_7 and lambda_8 near the top.
     */
    internal val lambda_69: @Composable () -> Unit =
        composableLambdaInstance(-1215038114, false, `ComposableSingletons$MainActivityKt$66`.INSTANCE) as @Composable () -> Unit
    /**
     * Adding a new entry means picking a key not already used above, an unused INSTANCE suffix and
     * a cast whose receiver matches the block.
     */
    internal val lambda_70: @Composable () -> Unit =
        composableLambdaInstance(-1608037059, false, `ComposableSingletons$MainActivityKt$68`.INSTANCE) as @Composable () -> Unit
}
