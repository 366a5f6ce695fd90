// The vertex data comes from VertexMatrixArray: a column per vertex, rows for position and morph
// flag, normal and weight, UV and two bones, material colour.
attribute float my_VertexIDX;
attribute float my_VertexIDY;
attribute vec3 faceVector;
uniform sampler2D VertexMatrixArray;
uniform float VertexMaxX;
uniform float VertexMaxY;
uniform sampler2D boneTexture;
uniform float boneTextureWidth;
varying vec2 fsUV;
varying vec3 fsNormal;
varying vec4 fsColor;
