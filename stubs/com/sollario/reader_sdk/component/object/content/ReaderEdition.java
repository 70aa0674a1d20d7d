// Stand-in for the reader SDK, which no registry serves: an edition, known by its GUID.
package com.sollario.reader_sdk.component.object.content;

public class ReaderEdition implements IContent {
    private String editionGuid;
    private String publicationName;
    private String publicationId;
    private String lastModifiedString;
    private String date;
    private String name;
    private String url;
    private String zipUrl;
    private boolean isEncrypted;
    private int pageCount;

    @Override
    public String getId() {
        return editionGuid;
    }

    public String getEditionGuid() {
        return editionGuid;
    }

    public void setEditionGuid(String editionGuid) {
        this.editionGuid = editionGuid;
    }

    public String getPublicationName() {
        return publicationName;
    }

    public void setPublicationName(String publicationName) {
        this.publicationName = publicationName;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public String getLastModifiedString() {
        return lastModifiedString;
    }

    public void setLastModifiedString(String lastModifiedString) {
        this.lastModifiedString = lastModifiedString;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setIsEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
