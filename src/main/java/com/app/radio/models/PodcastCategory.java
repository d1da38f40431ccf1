/*
 * Holds one PODCAST_CATEGORY row as nullable wrapper fields, which PodcastCategoryDao reads and
 * writes through the all-argument constructor, getters and setters.
 */
package com.app.radio.models;

// Entity mapped to table "PODCAST_CATEGORY", in greenDAO 3's generated style.
public class PodcastCategory {

    /**
     * Null until the row is inserted; PodcastCategoryDao then writes the new row id back here, and
     * hasKey reports false while it is null.
     */
    private Long id;
    private String name;
    private String imageUrl;
    private String description;
    private Integer type;
    /**
     * Stored as a plain INTEGER with no foreign key, so nothing checks that it names an existing
     * category.
     */
    private Long parentId;
    private Integer priroity;

    public PodcastCategory() {
    }

    /**
     * Parameter order matches the table's column order, which readEntity relies on when it passes
     * cursor columns 0 to 6 straight in.
     */
    public PodcastCategory(Long id, String name, String imageUrl, String description, Integer type, Long parentId, Integer priroity) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.description = description;
        this.type = type;
        this.parentId = parentId;
        this.priroity = priroity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getPriroity() {
        return priroity;
    }

    public void setPriroity(Integer priroity) {
        this.priroity = priroity;
    }

}
