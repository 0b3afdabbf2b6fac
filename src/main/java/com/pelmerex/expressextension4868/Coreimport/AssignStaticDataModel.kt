package com.pelmerex.expressextension4868.Coreimport

import java.util.Vector

class AssignStaticDataModel {
    /**
     * java.util.Vector synchronizes each call; lists stay null until assigned.
     */
    var StateList: Vector<StateModel>? = null
    var TimeZonesList: Vector<TimeZoneModel>? = null
    var CountryList: Vector<CountryModel>? = null
    var Address: AddressModel? = null
}
