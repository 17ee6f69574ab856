package com.soltaza.thechaek.v3.addin;

import java.util.Map;

/**
 * THE챕 서버 통신 결과를 받는 인터페이스 (JSONApiParser_v3가 결과 맵을 넘긴다).
 */
public interface ConnResultInf_v3 {
	void onSuccess(Map<String, Object> result);

	void onError(Map<String, Object> result);
}
