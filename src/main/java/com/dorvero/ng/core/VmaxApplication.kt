/*
 * Holds app-level ad request attributes (sections, pages, keywords, custom data and app version)
 * in one shared instance that is created on first access. Construction registers each attribute in
 * the inherited allRequestAttributes list and reads the app version through VmaxManager's
 * application context. VmaxManager must therefore already have an instance before this class is
 * first used. Callers then overwrite single attribute values through the setters, and anything
 * reading allRequestAttributes sees the latest values.
 */
package com.dorvero.ng.core

import com.dorvero.ng.enums.VmaxPages
import com.dorvero.ng.enums.VmaxSection
import com.dorvero.ng.request.vmaxRequestAttributes.AppKeywordRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.AppVersionRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.CustomDataRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.PageRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.SectionRequestAttribute
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttributeBuilder
import com.dorvero.ng.utilities.Utility

class VmaxApplication private constructor() : VmaxRequestAttributeBuilder() {
    private val sectionRequestAttribute = SectionRequestAttribute()
    private val pageRequestAttribute = PageRequestAttribute()
    private val appKeywordRequestAttribute = AppKeywordRequestAttribute()
    private val customDataRequestAttribute = CustomDataRequestAttribute()
    private val appVersionRequestAttribute = AppVersionRequestAttribute()

    init {
        allRequestAttributes.add(sectionRequestAttribute)
        allRequestAttributes.add(pageRequestAttribute)
        allRequestAttributes.add(customDataRequestAttribute)
        allRequestAttributes.add(appVersionRequestAttribute)
        allRequestAttributes.add(appKeywordRequestAttribute)
        // Throws during construction if VmaxManager.getInstance() returns null, because of the
        // non-null assertion.
        appVersionRequestAttribute.value = Utility.getAppVersion(VmaxManager.getInstance()!!.applicationContext)
    }

    /**
     * Copies each page's page string into a new array in input order, so two pages give a
     * two-element array of their page strings. A null or empty array leaves the previous value in
     * place, unlike the String overload below, which always replaces it.
     */
    fun setPageCategory(pages: Array<VmaxPages.VmaxPage>?) {
        pages?.let {
            if (it.isNotEmpty()) {
                pageRequestAttribute.value = Array(it.size){""}.apply {
                    repeat(it.size){ index->
                        this[index] = it[index].page
                    }
                }
            }
        }
    }

    /**
     * Works the same way as the enum page overload: it maps each section to its section string,
     * and skips null or empty input.
     */
    fun setSectionCategory(sections: Array<VmaxSection>?) {
        sections?.let {
            if (it.isNotEmpty()) {
                sectionRequestAttribute.value = Array(it.size){""}.apply {
                    repeat(it.size){ index->
                        this[index] = it[index].section
                    }
                }
            }
        }
    }

    fun setPageCategory(pages: Array<String>) {
        pageRequestAttribute.value = pages
    }

    fun setSectionCategory(sections: Array<String>) {
        sectionRequestAttribute.value = sections
    }

    fun setKeywords(keywords: Array<String>) {
        appKeywordRequestAttribute.value = keywords
    }

    fun setCustomData(customData: MutableMap<String, String>?) {
            customDataRequestAttribute.value = customData
    }

    companion object {
        private var singleton: VmaxApplication? = null

        /**
         * The synchronized getter lets concurrent first calls build only one instance, and every
         * later call returns that same object.
         */
        @JvmStatic
        internal val instance: VmaxApplication?
            @Synchronized get() {
                if (singleton == null) {
                    singleton = VmaxApplication()
                }
                return singleton
            }
    }
}
