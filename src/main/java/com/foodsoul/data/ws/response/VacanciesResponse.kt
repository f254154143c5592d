/*
 * Response type whose BaseResponse data payload is a list of Vacancy entries.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.vacancies.Vacancy

class VacanciesResponse : BaseResponse<List<Vacancy>>()
