/*
 * Holds one record for a student: type, result values, school and student codes, an image GUID and
 * a time. Plain getters and setters expose each field. createObject fills the fields in place from
 * a key/value map with upper-case keys and returns the same object, so a new instance can be built
 * and filled in one expression.
 */
package com.zensaro.parents;

import java.util.Map;

public class RecordTeacher {
	private String AddTime;
	private String ImageGuid;
	
	private int id;
	private String TypeName;
	private int TypeId;
	private int ResultNumber;
	private int ResultType;
	
	private String SchoolCode;
	private String StudentCode;
	
	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		this.AddTime = addTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String recordTypename) {
		this.TypeName = recordTypename;
	}

	public int getTypeId() {
		return TypeId;
	}

	public void setTypeId(int recordTypeId) {
		this.TypeId = recordTypeId;
	}

	public int getResultNumber() {
		return ResultNumber;
	}

	public void setResultNumber(int recordResultNumber) {
		this.ResultNumber = recordResultNumber;
	}

	public int getResultType() {
		return ResultType;
	}

	public void setResultType(int recordResultType) {
		this.ResultType = recordResultType;
	}

	public String getSchoolCode() {
		return SchoolCode;
	}

	public void setSchoolCode(String recordSchoolCode) {
		this.SchoolCode = recordSchoolCode;
	}

	public String getStudentCode() {
		return StudentCode;
	}

	public void setStudentCode(String recordStudentCode) {
		this.StudentCode = recordStudentCode;
	}
	
	public String getImageGuid() {
		return ImageGuid;
	}

	public void setImageGuid(String recordImageGuid) {
		this.ImageGuid = recordImageGuid;
	}
	
	public String getStudentName() {
		return StudentName;
	}

	public void setStudentName(String recordStudentName) {
		this.StudentName = recordStudentName;
	}
	private String StudentName;
	
	
	
	/**
	 * Strings are built by concatenation, so a missing key becomes the text "null". Each integer
	 * parse that fails is ignored, leaving the field at its previous value, which is 0 on a new
	 * object. StudentCode and the setters are not touched here.
	 */
	public RecordTeacher createObject(Map<String, Object> params){
		ImageGuid = params.get("IMAGEGUID") + "";
		SchoolCode = params.get("SCHOOLCODE") + "";
		StudentName = params.get("STUDENTNAME") + "";
		TypeName = params.get("TYPENAME") + "";
		AddTime = params.get("ADDTIME") + "";
		
		// For example, an "ID" of "12" sets id to 12, while "abc" or a missing key leaves id
		// unchanged.
		try {id = Integer.parseInt(params.get("ID") + ""); } catch (Exception e) {}
		try {ResultNumber = Integer.parseInt(params.get("RESULTNUMBER") + ""); } catch (Exception e) {}
		try {ResultType = Integer.parseInt(params.get("RESULTTYPE") + ""); } catch (Exception e) {}
		try {TypeId = Integer.parseInt(params.get("TYPEID") + ""); } catch (Exception e) {}
		
		return this;
	}
}
