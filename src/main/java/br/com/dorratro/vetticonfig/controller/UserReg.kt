package br.com.dorratro.vetticonfig.controller

/** Status of a user register (wire "Stat=" OK, DEL, INV, LIV); NONE for a register not read. */
enum class UserRegStatus { USER_REG_STATUS_NONE, USER_REG_STATUS_OK, USER_REG_STATUS_DELETED,
                           USER_REG_STATUS_INVALID, USER_REG_STATUS_FREE }

/** Partitions 1..6 allowed for a function (wire 6 chars). */
data class UserPart(var p1: Boolean = false, var p2: Boolean = false, var p3: Boolean = false,
                    var p4: Boolean = false, var p5: Boolean = false, var p6: Boolean = false)

/** Days of the week of a time window, Sunday first (wire 7 chars). */
data class UserDow(var dom: Boolean = false, var seg: Boolean = false, var ter: Boolean = false,
                   var qua: Boolean = false, var qui: Boolean = false, var sex: Boolean = false,
                   var sab: Boolean = false)

/** What the user may do, in the order of the 8-char "Flags=" field. */
data class UserFlags(var armar: Boolean = false, var armarDataHora: Boolean = false,
                     var desarmar: Boolean = false, var desarmarDataHora: Boolean = false,
                     var pgm: Boolean = false, var pgmDataHora: Boolean = false,
                     var panico: Boolean = false, var enabled: Boolean = false)

/** Restriction of one function (armar, desarmar, pgm): wire "pppppp/ddddddd/HH:MM/HH:MM". */
data class UserPermissions(var part: UserPart = UserPart(), var dow: UserDow = UserDow(),
                           var hourIni: String = "00:00", var hourFin: String = "23:59")

/** One user register of the central; perm holds armar, desarmar and pgm in that order. */
data class UserReg(var idx: Int = -1, var stat: UserRegStatus = UserRegStatus.USER_REG_STATUS_NONE,
                   var flags: UserFlags = UserFlags(), var name: String = "", var psw: String = "",
                   val perm: MutableList<UserPermissions> = MutableList(3) { UserPermissions() },
                   var panicoPart: UserPart = UserPart(), var flagSuccess: Boolean = false) {

    /** Deep copy: the edit dialog changes the copy in place and compares it with the original. */
    fun regCopy(): UserReg = UserReg(idx, stat, flags.copy(), name, psw,
        perm.map { it.copy(part = it.part.copy(), dow = it.dow.copy()) }.toMutableList(),
        panicoPart.copy(), flagSuccess)
}
