package com.jalvafen.api.analytics.model

/**
 * Klasa reprezentuje obiekt DeviceData, który zawiera szczegółowe
 * informacje o urządzeniu oraz jego lokalizacji.
 * Dane obejmują parametry takie jak lokalizacja geograficzna,
 * adres, identyfikatory ciasteczek, sprzętowe oraz
 * systemowe informacje, a także czas zbierania każdego z zakresu.
 */
data class DeviceData(
    /**
     * Szerokość geograficzna urządzenia.
     */
    var latitude: Double? = null,

    /**
     * Długość geograficzna urządzenia.
     */
    var longitude: Double? = null,

    /**
     * Czas ostatniej aktualizacji lokalizacji.
     */
    var last_modified_time: Long? = null,

    /**
     * Nazwa miasta.
     */
    var city: String? = null,

    /**
     * Nazwa stanu lub regionu administracyjnego.
     */
    var region: String? = null,

    /**
     * Nazwa kraju.
     */
    var country: String? = null,

    /**
     * Kod ISO kraju.
     */
    var iso_country_code: String? = null,

    /**
     * Kod pocztowy.
     */
    var postal_code: Long? = null,

    /**
     * Nazwa firmy (organizacji).
     */
    var org_name: String? = null,

    /**
     * Nazwa ulicy.
     */
    var street: String? = null,

    /**
     * Czas geokodowania.
     */
    var geocoding_elapsed_time: Double? = null,

    /**
     * Całkowity czas zbierania danych o lokalizacji.
     */
    var location_collector_elapsed_time: Double? = null,

    /**
     * Identyfikator urządzenia ("device cookie").
     */
    var device_cookie: String? = null,

    /**
     * Czas zbierania "device cookie".
     */
    var device_cookie_elapsed_time: Double? = null,

    /**
     * Poprzedni identyfikator urządzenia.
     */
    var old_device_cookie: String? = null,

    /**
     * Czas zbierania starego "device cookie".
     */
    var old_device_cookie_elapsed_time: Double? = null,

    /**
     * Czas zbierania danych identyfikujących.
     */
    var fingerprint_collector_elapsed_time: Double? = null,

    /**
     * Typ SDK.
     */
    var sdk_type: String? = null,

    /**
     * Wersja SDK.
     */
    var sdk_version: String? = null,

    /**
     * Model urządzenia.
     */
    var model: String? = null,

    /**
     * Czas zbierania danych o modelu.
     */
    var model_elapsed_time: Double? = null,

    /**
     * Wersja systemu operacyjnego.
     */
    var os_version: String? = null,

    /**
     * Czas zbierania danych o wersji OS.
     */
    var os_version_elapsed_time: Double? = null,

    /**
     * Całkowita pamięć.
     */
    var total_memory: String? = null,

    /**
     * Czas zbierania danych o pamięci.
     */
    var total_memory_elapsed_time: Double? = null,

    /**
     * Ustawienie języka urządzenia.
     */
    var language: String? = null,

    /**
     * Czas zbierania danych językowych.
     */
    var language_elapsed_time: Double? = null,

    /**
     * Bieżąca strefa czasowa urządzenia.
     */
    var timezone_now: String? = null,

    /**
     * Czas zbierania danych strefy czasowej dla timezone_now.
     */
    var timezone_now_elapsed_time: Double? = null,

    /**
     * Strefa czasowa urządzenia w miesiącu luty.
     */
    var timezone_february: String? = null,

    /**
     * Czas zbierania danych strefy czasowej dla timezone_february.
     */
    var timezone_february_elapsed_time: Double? = null,

    /**
     * Strefa czasowa urządzenia w miesiącu sierpień.
     */
    var timezone_august: String? = null,

    /**
     * Czas zbierania danych strefy czasowej dla timezone_august.
     */
    var timezone_august_elapsed_time: Double? = null,

    /**
     * Dostępna powierzchnia ekranu.
     */
    var screen_available: String? = null,

    /**
     * Czas zbierania informacji o ekranie.
     */
    var screen_available_elapsed_time: Double? = null,

    /**
     * Całkowity czas zbierania informacji o urządzeniu.
     */
    var system_collector_elapsed_time: Double? = null,

    /**
     * Całkowity czas po stronie klienta.
     */
    var total_client_time: Long? = null,

    /**
     * Czas zbierania total_client_time.
     */
    var total_client_time_elapsed_time: Double? = null,

    /**
     * Czy aplikacja jest Instant App.
     */
    var is_instant_app: Boolean? = null
)
