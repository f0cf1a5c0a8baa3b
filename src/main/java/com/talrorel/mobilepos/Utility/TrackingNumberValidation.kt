package com.talrorel.mobilepos.Utility

/**
 * Format checks for carrier tracking numbers. The formats don't overlap, so each carrier claims
 * only its own numbers: FedEx 12 or 15 digits (or 22 starting with 96), UPS "1Z" + 16 characters,
 * USPS 20 or 22 digits starting with 91-95, or the international S10 form (AA123456789US).
 */
class TrackingNumberValidation {

    fun isValidFedexTrackingNumber(trackingNumber: String): Boolean {
        val number = trackingNumber.replace(" ", "")
        if (!number.all { it.isDigit() }) return false
        return when (number.length) {
            12 -> {
                val weights = intArrayOf(3, 1, 7)
                val sum = (0 until 11).sumOf { (number[it] - '0') * weights[it % 3] }
                sum % 11 % 10 == number[11] - '0'
            }
            15 -> isMod10Valid(number)
            22 -> number.startsWith("96") && isMod10Valid(number.substring(7))
            else -> false
        }
    }

    fun isValidUPSTrackingNumber(trackingNumber: String): Boolean {
        val number = trackingNumber.replace(" ", "").uppercase()
        if (number.length != 18 || !number.startsWith("1Z") || !number.all { it.isLetterOrDigit() }) return false
        val values = number.substring(2).map { if (it.isDigit()) it - '0' else (it.code - 63) % 10 }
        val sum = (0 until 15).sumOf { if (it % 2 == 0) values[it] else values[it] * 2 }
        return (10 - sum % 10) % 10 == values[15]
    }

    fun isValidUSPSTrackingNumber(trackingNumber: String): Boolean {
        val number = trackingNumber.replace(" ", "").uppercase()
        if (Regex("[A-Z]{2}\\d{9}US").matches(number)) {
            val weights = intArrayOf(8, 6, 4, 2, 3, 5, 9, 7)
            val remainder = 11 - (0 until 8).sumOf { (number[it + 2] - '0') * weights[it] } % 11
            val check = when (remainder) { 10 -> 0; 11 -> 5; else -> remainder }
            return check == number[10] - '0'
        }
        return (number.length == 20 || number.length == 22) && Regex("9[1-5]\\d+").matches(number) && isMod10Valid(number)
    }

    /** Last digit = mod-10 check over the others, weighting 3 and 1 from the right. */
    private fun isMod10Valid(number: String): Boolean {
        val body = number.dropLast(1).reversed()
        val sum = body.indices.sumOf { (body[it] - '0') * if (it % 2 == 0) 3 else 1 }
        return (10 - sum % 10) % 10 == number.last() - '0'
    }
}
