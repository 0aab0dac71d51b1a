package com.cylalor.workouthelper.vo

import androidx.annotation.Keep
import java.io.Serializable

//我的训练计划
@Keep
data class MyTrainingPlan(
    var id: Long = 0,//训练计划的ID
    var name: String = "",
    var exerciseCount: Int = 0,
    var createTime: Long = 0,
    var updateTime: Long = 0,
    var actions: MutableList<ActionListVo> = arrayListOf(),
    var isDeleted: Boolean = false,
) : Serializable
