package com.vellenex.app.ui

import android.app.Activity
import com.vellenex.app.StartScreen
import com.vellenex.app.data.tcm.TcmCatalog
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CatalogScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun conditionsHerbsAndFormulasShowTheTcmCatalog() {
        StartScreen.login("13800000016")
        // The last published condition lies beyond the first 12 rows: find it through the search field.
        val disease = TcmCatalog.diseases.last { it.status == "published" && it.legacyPathwayId == null }
        val controller = StartScreen.launch("app/conditions")
        var activity: Activity = controller.get()
        assertTrue("conditions", StartScreen.waitFor(activity, "慢病目录"))
        StartScreen.setText(activity, "搜索病种 / 别名 / 症状", disease.name.take(2))
        assertTrue("${disease.name} listed: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, disease.name))
        StartScreen.click(activity, disease.name)
        assertTrue("detail: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, disease.summary))

        // Herb archive opens on the daodi tab: the 饮片 SKUs of the catalog.
        val herb = TcmCatalog.skus.first { it.legalClass.contains("饮片") }
        activity = StartScreen.open(controller, "app/herbs")
        assertTrue("herbs: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, herb.name))
        // Its 本草全库 tab lists the shipped herb archive (src/main/assets/herbs); the search finds one by name.
        StartScreen.click(activity, "本草全库")
        assertTrue("herb archive: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, "黄芪"))
        StartScreen.setText(activity, "搜药名", "茯苓")
        assertTrue("herb search: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, "命中 1 条"))
        assertTrue("herb search: ${StartScreen.texts(activity)}", "茯苓" in StartScreen.texts(activity))

        // Formula library opens on the food tab: its published formulas.
        val formula = TcmCatalog.formulas.first { it.type == "food" && it.status == "published" }
        activity = StartScreen.open(controller, "app/formulas")
        assertTrue("formulas: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, formula.name))
        // Its 古方原文 tab lists the shipped formula archive (src/main/assets/formulas).
        StartScreen.click(activity, "古方原文")
        assertTrue("formula archive: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, "桂枝汤"))
        StartScreen.setText(activity, "搜方名", "四物")
        assertTrue("formula search: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, "命中 1 首"))
        assertTrue("formula search: ${StartScreen.texts(activity)}", "四物汤" in StartScreen.texts(activity))
    }
}
