/*
 * Carries one category record as fifteen private fields. They are filled either all at once by the
 * full constructor or one at a time through the setters after the empty constructor. Getters hand
 * back the stored values unchanged, and no field is checked, converted or defaulted, so unset
 * fields read as null. Flags are of mixed types: most are Integer, while isWorld is Boolean.
 */
package com.app.radio.models;

public class Category {
    private Long id;
    private String identifier;
    private Long imageName;
    /**
     * Kept as Integer, not boolean, so any number or null is accepted and nothing here limits the
     * range.
     */
    private Integer isDefault;
    private Integer isOpen;
    private Integer isFavorite;
    private String name;
    private Integer priority;
    private Integer isRated;
    private Integer buyfromrate;
    private Boolean isWorld;
    /**
     * Capitalized unlike the other fields; setType assigns it without this because its parameter,
     * type, differs in case and so does not shadow it.
     */
    private Integer Type;
    private Integer metaType;
    private Long parentId;
    private String desc;

    /**
     * Assigns the arguments strictly by position. Neighbours such as isDefault, isOpen and
     * isFavorite are all Integer, so swapping two of them still compiles and stores each value in
     * the wrong field.
     */
    public Category(Long id, String identifier, Long imageName,
                    Integer isDefault, Integer isOpen, Integer isFavorite, String name,
                    Integer priority, Integer isRated, Integer buyfromrate, Boolean isWorld,
                    Integer Type, Integer metaType, Long parentId, String desc) {
        this.id = id;
        this.identifier = identifier;
        this.imageName = imageName;
        this.isDefault = isDefault;
        this.isOpen = isOpen;
        this.isFavorite = isFavorite;
        this.name = name;
        this.priority = priority;
        this.isRated = isRated;
        this.buyfromrate = buyfromrate;
        this.isWorld = isWorld;
        this.Type = Type;
        this.metaType = metaType;
        this.parentId = parentId;
        this.desc = desc;
    }

    /**
     * Leaves all fifteen fields null; each must be set separately before its getter returns
     * anything else.
     */
    public Category() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Long getImageName() {
        return imageName;
    }

    public void setImageName(Long imageName) {
        this.imageName = imageName;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Integer isOpen) {
        this.isOpen = isOpen;
    }

    public Integer getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Integer isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getIsRated() {
        return isRated;
    }

    public void setIsRated(Integer isRated) {
        this.isRated = isRated;
    }

    public Integer getBuyfromrate() {
        return buyfromrate;
    }

    public void setBuyfromrate(Integer buyfromrate) {
        this.buyfromrate = buyfromrate;
    }

    /**
     * Returns the Boolean as stored, so it may be null as well as true or false.
     */
    public Boolean getIsWorld() {
        return isWorld;
    }

    public void setIsWorld(Boolean isWorld) {
        this.isWorld = isWorld;
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer type) {
        Type = type;
    }

    public Integer getMetaType() {
        return metaType;
    }

    public void setMetaType(Integer metaType) {
        this.metaType = metaType;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
