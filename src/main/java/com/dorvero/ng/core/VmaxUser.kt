/*
 * Keeps one process-wide set of user profile values for ad requests. Each setter stores its value
 * in a private field for the getter and also copies it into a matching request attribute object.
 * The init block creates those eight attributes and adds them to the inherited
 * allRequestAttributes list, so that list sees every later setter call. Keywords go only into
 * their attribute and have no getter.
 */
package com.dorvero.ng.core

import com.dorvero.ng.request.vmaxRequestAttributes.CityRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.CountryRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.GenderRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.RegionRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.UserAgeRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.UserIdRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.UserKeywordRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.ZipCodeRequestAttribute
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttributeBuilder

class VmaxUser private constructor() : VmaxRequestAttributeBuilder() {
    /**
     * Each attribute is created once in init and never replaced, so the objects in
     * allRequestAttributes stay the ones the setters write to.
     */
    private val userIdRequestAttribute: UserIdRequestAttribute
    private val userKeywordRequestAttribute: UserKeywordRequestAttribute
    private val countryRequestAttribute: CountryRequestAttribute
    private val regionRequestAttribute: RegionRequestAttribute
    private val cityRequestAttribute: CityRequestAttribute
    private val zipCodeRequestAttribute: ZipCodeRequestAttribute
    private val userAgeRequestAttribute: UserAgeRequestAttribute
    private val genderRequestAttribute: GenderRequestAttribute

    /**
     * Each getter returns null until its setter runs; setters take only non-null strings, so a
     * value can be replaced but not cleared.
     */
    private var id: String? = null

    fun getId(): String? = id

    fun setId(id: String) {
        this.id = id
        userIdRequestAttribute.value = id
    }

    private var age: String? = null

    fun getAge(): String? = age

    fun setAge(age: String) {
        this.age = age
        userAgeRequestAttribute.value = age
    }

    private var gender: String? = null

    fun getGender(): String? = gender

    fun setGender(gender: String) {
        this.gender = gender
        genderRequestAttribute.value = gender
    }

    private var city: String? = null

    fun getCity(): String? = city

    fun setCity(city: String) {
        this.city = city
        cityRequestAttribute.value = city
    }

    private var region: String? = null

    fun getRegion(): String? = region

    fun setRegion(region: String) {
        this.region = region
        regionRequestAttribute.value = region
    }

    private var country: String? = null

    fun getCountry(): String? = country

    fun setCountry(country: String) {
        this.country = country
        countryRequestAttribute.value = country
    }

    private var zipCode: String? = null

    fun getZipCode(): String? = zipCode

    fun setZipCode(zipCode: String) {
        this.zipCode = zipCode
        zipCodeRequestAttribute.value = zipCode
    }

    fun setKeywords(keywords: Array<String>) {
        userKeywordRequestAttribute.value = keywords
    }

    companion object {
        private var singletonInstance: VmaxUser? = null
        @Synchronized
        internal fun getInstance(): VmaxUser? {
            if (singletonInstance == null) {
                singletonInstance = VmaxUser()
            }
            return singletonInstance
        }
    }

    /**
     * Runs after the superclass constructor and the nullable field initializers above, so
     * allRequestAttributes already exists here.
     */
    init {
        userIdRequestAttribute = UserIdRequestAttribute()
        userKeywordRequestAttribute = UserKeywordRequestAttribute()
        countryRequestAttribute = CountryRequestAttribute()
        regionRequestAttribute = RegionRequestAttribute()
        cityRequestAttribute = CityRequestAttribute()
        zipCodeRequestAttribute = ZipCodeRequestAttribute()
        userAgeRequestAttribute = UserAgeRequestAttribute()
        genderRequestAttribute = GenderRequestAttribute()
        // The list order is id, keywords, gender, age, city, region, country, zip code, which
        // differs from the field declaration order.
        allRequestAttributes.add(userIdRequestAttribute)
        allRequestAttributes.add(userKeywordRequestAttribute)
        allRequestAttributes.add(genderRequestAttribute)
        allRequestAttributes.add(userAgeRequestAttribute)
        allRequestAttributes.add(cityRequestAttribute)
        allRequestAttributes.add(regionRequestAttribute)
        allRequestAttributes.add(countryRequestAttribute)
        allRequestAttributes.add(zipCodeRequestAttribute)
    }
}
